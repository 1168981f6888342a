/*
 * Part of the backend stand-in (see BackendServer): the StartupHandler actions and the Retrofit paths (balance, NPL).
 */
package standin;

class CloudActions {

    private final BackendServer backend;

    CloudActions(BackendServer backend) {
        this.backend = backend;
    }
}
