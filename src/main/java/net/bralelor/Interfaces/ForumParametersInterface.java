/*
 * Callback that receives a forum URL and whether the user is logged in.
 */
package net.bralelor.Interfaces;

public interface ForumParametersInterface {
    void forumParameters(String forumUrl, Boolean isLoggedIn);
}
