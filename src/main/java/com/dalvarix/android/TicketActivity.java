/*
 * Ticket screen: the shared page screen titled Ticket, showing /ticket.
 */
package com.dalvarix.android;

public class TicketActivity extends PageActivity {
    public TicketActivity() {
        super("Ticket", "/ticket");
    }
}
