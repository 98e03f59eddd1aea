/*
 * Part of the back-end stand-in (see BackEnd): the Accounts routes.
 */
package cn.talvizo.silkroad.server;

class Accounts {

    static void install(BackEnd backEnd) {
    }
}
