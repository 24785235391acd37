package com.zennemex.uhc;

// ====== 记录类 ======

/** 一行击杀排行的数据载体 */
record PlayerKills(String name, int kills) {}
