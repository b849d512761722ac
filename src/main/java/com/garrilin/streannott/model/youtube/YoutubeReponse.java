package com.garrilin.streannott.model.youtube;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the YouTube Data API v3 list calls (playlists, playlistItems, videos), limited to the
 * parts the app reads. nextPageToken is null on the last page.
 */
public class YoutubeReponse {

    private List<Items> items;
    private String nextPageToken;

    public List<Items> getItems() {
        return items;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    /**
     * A playlist, playlist item or video. type is not part of the answer: the app sets it to
     * "playlist" or "video" to tell the grid entries apart.
     */
    public static class Items {

        private String id;
        private String type;
        private Snippet snippet;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Snippet getSnippet() {
            return snippet;
        }
    }

    public static class Snippet {

        private String title;
        private Thumbnails thumbnails;
        /**
         * Only playlist items have it; it names the video the item stands for.
         */
        private ResourceId resourceId;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Thumbnails getThumbnails() {
            return thumbnails;
        }

        public ResourceId getResourceId() {
            return resourceId;
        }
    }

    public static class Thumbnails {

        /**
         * The JSON key is "default", a Java keyword.
         */
        @SerializedName("default")
        private Thumbnail aDefault;
        private Thumbnail medium;

        public Thumbnail getaDefault() {
            return aDefault;
        }

        public Thumbnail getMedium() {
            return medium;
        }
    }

    public static class Thumbnail {

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class ResourceId {

        private String videoId;

        public String getVideoId() {
            return videoId;
        }
    }
}
