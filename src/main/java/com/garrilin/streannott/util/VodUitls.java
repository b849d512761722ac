/*
 * Helpers that tidy a list of VideoOnDemand items, removing duplicates and ordering the list so it
 * starts at the active item.
 */
package com.garrilin.streannott.util;

import com.garrilin.streannott.model.content.VideoOnDemand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VodUitls {

    /**
     * Keeps the first occurrence of each item by equals and preserves input order; contains on a
     * LinkedList makes this quadratic.
     */
    public static List<VideoOnDemand> uniqueList(List<VideoOnDemand> list){
        List<VideoOnDemand> uniqueList = new LinkedList<>();

        for (VideoOnDemand vod : list){
            if(!uniqueList.contains(vod)){
                uniqueList.add(vod);
            }
        }
        return uniqueList;
    }

    public static List<VideoOnDemand> sortVods(List<VideoOnDemand> list, VideoOnDemand activeVod){
        try {
            // Orders compare as strings, so order 10 sorts before 9; the sort works in place on
            // the caller's list.
            Collections.sort(list, (o1, o2) -> String.valueOf(o1.getOrder()).compareToIgnoreCase(String.valueOf(o2.getOrder())));
        }catch (Exception ignored){}

        // Moves the leading items whose order is below the active one to the tail, e.g. orders
        // 1,2,3,4 with active 3 become 3,4,1,2.
        if (activeVod != null) {
            Iterator<VideoOnDemand> iterator = list.iterator();
            List<VideoOnDemand> videoOnDemands = new ArrayList<>();

            while (iterator.hasNext()) {
                VideoOnDemand videoOnDemand = iterator.next();

                try {
                    if (String.valueOf(activeVod.getOrder()).compareToIgnoreCase(String.valueOf(videoOnDemand.getOrder())) > 0) {
                        videoOnDemands.add(videoOnDemand);
                        iterator.remove();
                    } else break;
                } catch (Exception exc) {
                    break;
                }
            }
            list.addAll(videoOnDemands);
            return list;
        }

        return list;
    }
}
