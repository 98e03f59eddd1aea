package cn.talvizo.silkroad.event;

/**
 * 功能描述: 加载头像成功事件
 */
public class LoadAvatorCompleteEvent
{
}
