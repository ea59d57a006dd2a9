/*
 * Callback that receives a level-up result the server marks as new.
 */
package com.dordadex.task.levelup;

import com.cybefen.clustersdk.bean.LevelUpBean;

public interface LevelUpPopListener {
    void pop(LevelUpBean levelUpBean);
}
