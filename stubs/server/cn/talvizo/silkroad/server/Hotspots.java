/*
 * Part of the back-end stand-in (see BackEnd): the Hotspots routes.
 */
package cn.talvizo.silkroad.server;

class Hotspots {

    static void install(BackEnd backEnd) {
    }
}
