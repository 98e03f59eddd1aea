/*
 * Part of the back-end stand-in (see BackEnd): the travel-info routes.
 */
package cn.talvizo.silkroad.server;

class TravelInfo {

    static void install(BackEnd backEnd) {
    }
}
