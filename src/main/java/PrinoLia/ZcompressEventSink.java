/*
 * Marker type inheriting the ZipComponent callbacks unchanged.
 */
package PrinoLia;

public interface ZcompressEventSink extends ZipComponent {
}
