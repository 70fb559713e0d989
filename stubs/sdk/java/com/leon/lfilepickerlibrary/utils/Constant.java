package com.leon.lfilepickerlibrary.utils;

/**
 * Stand-in for LFilePicker's com.leon.lfilepickerlibrary.utils.Constant (com.leon:lfilepickerlibrary,
 * JitPack only, served by no registry used here): the result key of the picked paths.
 */
public class Constant {

    /** 选中文件路径列表（ArrayList<String>）在结果 Intent 里的键 */
    public static String RESULT_INFO = "paths";
}
