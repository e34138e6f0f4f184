/*
 * Registers a CommentServiceImpl with the component Router under the CommentService simple name
 * when the component is created, and removes the registration under that same key when it stops.
 */
package com.velviria.feelsowarm.comment.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.comment.service.CommentServiceImpl;
import com.velviria.feelsowarm.service.comment.CommentService;

public class CommentApplike implements IApplicationLike {

    private Router router = Router.getInstance();

    @Override
    public void onCreate() {
        router.addService(CommentService.class.getSimpleName(), new CommentServiceImpl());
    }

    @Override
    public void onStop() {
        router.removeService(CommentService.class.getSimpleName());
    }

}
