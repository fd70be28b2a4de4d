package PrinoLia;

public interface v extends ZipComponent {
}
