package com.ralvovo.bean;

/**
 * Blackboard states; the comment on each constant gives its stage.
 */
public enum BlackboardState {

    // 初始状态
    NONE,
    // 预备
    PREPARE,
    // 展开
    DISPENSE,
    // 收起
    RECYCLE
}
