// Part of the backend stand-in (see BackendStub): the endpoints of selfie ads, cash-out and the inside game's server.
package backendstub;

final class GameApi implements BackendStub.Area {

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        return null;
    }
}
