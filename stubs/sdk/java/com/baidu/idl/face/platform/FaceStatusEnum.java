package com.baidu.idl.face.platform;

/**
 * Stand-in for Baidu FaceSDK's com.baidu.idl.face.platform.FaceStatusEnum (vendor download, served
 * by no registry): how a detection or liveness run ended.
 */
public enum FaceStatusEnum {
    OK,
    Error_DetectTimeout,
    Error_LivenessTimeout,
    Error_Timeout
}
