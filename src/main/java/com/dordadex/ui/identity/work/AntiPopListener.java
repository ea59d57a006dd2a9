package com.dordadex.ui.identity.work;

import com.dordadex.http.update.bean.Indulge;

/**
 * Called with each anti-addiction answer whose shouldNotify is true.
 */
public interface AntiPopListener {

    /**
     * Called at most once per heartbeat, only with a non-null answer.
     */
    void pop(Indulge indulge);
}
