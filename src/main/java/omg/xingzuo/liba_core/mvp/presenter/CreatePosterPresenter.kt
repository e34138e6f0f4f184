/*
 * Poster-screen presenter that adds nothing to its inherited contract base.
 */
package omg.xingzuo.liba_core.mvp.presenter

import omg.xingzuo.liba_core.mvp.contract.CreatePosterContract

class CreatePosterPresenter: CreatePosterContract.CreatePosterPresenter() {

}
