/*
 * Receives each bubble BubbleTask fetches, through BubbleApi.
 */
package com.dordadex.task.bubble;

import com.dordadex.http.update.bean.Bubble;

public interface BubblePopListener {

    void pop(Bubble bubble);
}
