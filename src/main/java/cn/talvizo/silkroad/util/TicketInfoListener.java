package cn.talvizo.silkroad.util;

/** Listener for ticket information updates; TicketSingleFragment only holds one. */
public interface TicketInfoListener {
}
