// Part of the backend stand-in (see BackendStub): the endpoints of the TV guide, DVR, reminders and recordings.
package backendstub;

final class GuideApi implements BackendStub.Area {

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        return null;
    }
}
