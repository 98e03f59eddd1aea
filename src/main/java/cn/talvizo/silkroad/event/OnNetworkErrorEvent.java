package cn.talvizo.silkroad.event;

/**
 * 功能描述: 网络错误事件
 */
public class OnNetworkErrorEvent
{
}
