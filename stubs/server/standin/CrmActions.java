/*
 * Part of the backend stand-in (see BackendServer): the MobileCrmHandler actions (customers, contacts, opportunities, solutions, options).
 */
package standin;

class CrmActions {

    private final BackendServer backend;

    CrmActions(BackendServer backend) {
        this.backend = backend;
    }
}
