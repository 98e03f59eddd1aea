package cn.talvizo.silkroad.keytoplan.model;

/**
 * 每天行程中的一个景点单元
 */
public class DailyJurneySites {
}
