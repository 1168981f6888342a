/*
 * Part of the backend stand-in (see BackendServer): the KPIHandler actions.
 */
package standin;

class KpiActions {

    private final BackendServer backend;

    KpiActions(BackendServer backend) {
        this.backend = backend;
    }
}
