// Part of the backend stand-in (see BackendStub): the endpoints of the inside chat server, AWS SNS, devices, inside live.
package backendstub;

final class ChatApi implements BackendStub.Area {

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        return null;
    }
}
