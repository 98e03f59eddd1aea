package cn.talvizo.silkroad.event;

/**
 * 功能描述: 更新个人资料成功事件
 */
public class ProfileSucceedEvent
{
}
