/*
 * Converts one catalog entry plus a caller-supplied input into a registry-specific object.
 */
package kd.bos.mservice.discovery;

public interface KRegistryInstanceTransform<I,O> {

	public O transform(KRegistryInstance kRegistryInstance,I input);
}
