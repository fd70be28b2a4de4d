/*
 * A marker type for the gzip engine's sink; it adds nothing to ZipComponent.
 */
package PrinoLia;

public interface GzipEventSink extends ZipComponent {
}
