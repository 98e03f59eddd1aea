/*
 * Run on the flight site's result page by AirTicketGrabber (String.format fills in isReturn and
 * isDomestic; loadUrl runs it as a javascript: URL, so it holds no percent sign and no line comment).
 * Reads the cheapest ticket on the page and hands it to the app as
 * {price, tax, airlines: [outbound, return], transfers: [city, ...]}.
 */
(function () {
    var isReturn = %s;
    var isDomestic = %s;
    var tickets = document.querySelectorAll('div.ticket');
    var best = null;
    for (var i = 0; i < tickets.length; i++) {
        var total = parseInt(tickets[i].getAttribute('data-price'), 10) + parseInt(tickets[i].getAttribute('data-tax'), 10);
        if (best == null || total < best.total) {
            best = {node: tickets[i], total: total};
        }
    }
    if (best == null) {
        return;
    }
    function text(node, name) {
        var found = node.querySelector('.' + name);
        return found == null ? '' : found.textContent.trim();
    }
    var trips = best.node.querySelectorAll('div.trip');
    var airlines = [];
    var transfers = [];
    for (var j = 0; j < trips.length && j < (isReturn ? 2 : 1); j++) {
        var flights = trips[j].querySelectorAll('div.flight');
        var first = flights[0];
        var last = flights[flights.length - 1];
        airlines.push({
            name: text(first, 'airline'),
            logo: first.querySelector('img.logo').src,
            departureTime: text(first, 'dep-time'),
            arrivalTime: text(last, 'arr-time'),
            departureTerminal: text(first, 'dep-airport'),
            arrivalTerminal: text(last, 'arr-airport'),
            duration: text(trips[j], 'duration')
        });
        for (var k = 0; k + 1 < flights.length; k++) {
            transfers.push(text(flights[k], 'arr-city'));
        }
    }
    airPriceGrabber.onPriceGrabbed(JSON.stringify({
        price: parseInt(best.node.getAttribute('data-price'), 10),
        tax: parseInt(best.node.getAttribute('data-tax'), 10),
        domestic: isDomestic,
        airlines: airlines,
        transfers: transfers
    }));
})();
