// Part of the backend stand-in (see BackendStub): the endpoints of the live player: the streams the load balancer hands out, inside-live streams, player ads, Twitter's API.
package backendstub;

final class PlayerApi implements BackendStub.Area {

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        return null;
    }
}
