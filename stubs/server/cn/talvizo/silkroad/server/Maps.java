/*
 * Part of the back-end stand-in (see BackEnd): the Maps routes.
 */
package cn.talvizo.silkroad.server;

class Maps {

    static void install(BackEnd backEnd) {
    }
}
