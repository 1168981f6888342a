/*
 * Part of the backend stand-in (see BackendServer): the UserHandler actions of the address book and contacts (GetUsers, GetDepartmentList, GetUserInfo).
 */
package standin;

class ContactActions {

    private final BackendServer backend;

    ContactActions(BackendServer backend) {
        this.backend = backend;
    }
}
