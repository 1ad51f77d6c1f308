// Stand-in for the LevelPlay SDK (an ad service, not rebuilt here): the configuration a successful
// init gives; nothing here reads it.
package com.unity3d.mediation;

public class LevelPlayConfiguration {
}
