package com.zj.swtxgl.util;

//跳转工具类
public class Goto {
}
