// Stand-in for the LevelPlay SDK (an ad service, not rebuilt here): how init answers.
package com.unity3d.mediation;

public interface LevelPlayInitListener {
    void onInitSuccess(LevelPlayConfiguration configuration);

    void onInitFailed(LevelPlayInitError error);
}
