/*
 * Part of the backend stand-in (see BackendServer): the AgendaHandler actions.
 */
package standin;

class AgendaActions {

    private final BackendServer backend;

    AgendaActions(BackendServer backend) {
        this.backend = backend;
    }
}
