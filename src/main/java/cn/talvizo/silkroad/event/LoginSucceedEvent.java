package cn.talvizo.silkroad.event;

/**
 * 功能描述: 登入成功事件
 */
public class LoginSucceedEvent
{
}
