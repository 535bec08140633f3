/*
 * The registration type an ExtraServiceRegistry takes; each registry backend defines its own.
 */
package kd.bos.service.register.extra;

public interface ServiceRegistration {
}
