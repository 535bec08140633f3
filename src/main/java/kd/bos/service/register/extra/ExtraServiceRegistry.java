/*
 * Contract that a registry backend implements for extra registrations: register, deregister,
 * getting and setting status, and close, all typed to one ServiceRegistration subtype R.
 */
package kd.bos.service.register.extra;

/**
 * AbstractExtraAutoServiceRegistration calls only register; status values and the type T are
 * defined by each implementation.
 */
public interface ExtraServiceRegistry<R extends ServiceRegistration> {

    /**
     * Registers the registration.
     * @param registration
     */
    void register(R registration);

    /**
     * Deregisters the registration.
     * @param registration
     */
    void deregister(R registration);

    /**
     * Closes the ServiceRegistry. This is a lifecycle method.
     */
    void close();

    /**
     * Sets the status of the registration. The status values are determined
     * by the individual implementations.
     * @param registration The registration to update.
     * @param status The status to set.
     */
    void setStatus(R registration, String status);

    /**
     * Gets the status of a particular registration.
     * @param registration The registration to query.
     * @param <T> The type of the status.
     * @return The status of the registration.
     */
    <T> T getStatus(R registration);

}
