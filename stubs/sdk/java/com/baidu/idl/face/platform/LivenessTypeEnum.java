package com.baidu.idl.face.platform;

/**
 * Stand-in for Baidu FaceSDK's com.baidu.idl.face.platform.LivenessTypeEnum (vendor download,
 * served by no registry): the liveness actions a user can be asked for.
 */
public enum LivenessTypeEnum {
    Eye,
    Mouth,
    HeadUp,
    HeadDown,
    HeadLeft,
    HeadRight,
    HeadLeftOrRight
}
