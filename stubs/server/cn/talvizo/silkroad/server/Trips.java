/*
 * Part of the back-end stand-in (see BackEnd): the Trips routes.
 */
package cn.talvizo.silkroad.server;

class Trips {

    static void install(BackEnd backEnd) {
    }
}
