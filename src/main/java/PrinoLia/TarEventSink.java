/*
 * Marker type that adds nothing to the ZipComponent callbacks it inherits.
 */
package PrinoLia;

public interface TarEventSink extends ZipComponent {
}
