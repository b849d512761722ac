// Part of the backend stand-in (see BackendStub): the endpoints of events and tickets: the events, reservations, bought tickets, passes, the warder's scans.
package backendstub;

final class EventsApi implements BackendStub.Area {

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        return null;
    }
}
