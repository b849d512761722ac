// Part of the backend stand-in (see BackendStub): the endpoints of the account: register, password reset, login code, social sign-up, profile, shop, payment cards.
package backendstub;

final class AccountApi implements BackendStub.Area {

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        return null;
    }
}
