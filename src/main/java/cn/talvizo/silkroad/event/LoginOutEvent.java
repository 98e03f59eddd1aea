package cn.talvizo.silkroad.event;

/**
 * 功能描述: 登出事件
 */
public class LoginOutEvent
{
}
