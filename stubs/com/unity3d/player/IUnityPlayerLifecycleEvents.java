package com.unity3d.player;

/** Stand-in for the Unity engine's lifecycle callbacks, which the engine calls on its host activity. */
public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
