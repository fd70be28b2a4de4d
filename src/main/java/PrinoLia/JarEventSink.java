/*
 * Jar event sinks are ZipComponent sinks with no methods of their own.
 */
package PrinoLia;

public interface JarEventSink extends ZipComponent {
}
