/*
 * Part of the back-end stand-in (see BackEnd): the Articles routes.
 */
package cn.talvizo.silkroad.server;

class Articles {

    static void install(BackEnd backEnd) {
    }
}
