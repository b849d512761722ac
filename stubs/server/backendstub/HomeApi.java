// Part of the backend stand-in (see BackendStub): the endpoints of the home screen: featured content by category, continue watching, likes and favourites, notifications, coupons and plans, follow, the ad campaign.
package backendstub;

final class HomeApi implements BackendStub.Area {

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        return null;
    }
}
