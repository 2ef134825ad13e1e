/*
 * Carries one vo change, captured at construction, to be run later as a Runnable. It writes the
 * left pane, the middle expansion and the navigator refresh into the facade's shared
 * configuration, then passes the vo to handleVo, then dispatches the transition. The configuration
 * is written before handleVo is called, and the transition runs last, after the vo has been
 * applied.
 */
package com.cisco.bce.ui.facades;

import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.transitions.Transition;
import com.cisco.bce.vos.ComposeScreenVo;

/**
 * Applies a vo change to the landing panes on the screen's thread: the pane configuration
 * first, then the transition the vo carries.
 */
class FacadeUpdateTask implements Runnable {
    final SimpleLandingScreenFacade facade;
    final ComposeScreenVo vo;
    final boolean isLoading;
    final boolean isReady;
    final RequestStatus service;
    final Transition transition;

    FacadeUpdateTask(SimpleLandingScreenFacade facade, ComposeScreenVo vo, boolean isLoading,
            boolean isReady, RequestStatus service, Transition transition) {
        this.facade = facade;
        this.vo = vo;
        this.isLoading = isLoading;
        this.isReady = isReady;
        this.service = service;
        this.transition = transition;
    }

    @Override
    public void run() {
        SimpleLandingScreenFacade.Configuration config = facade.configuration;
        // The account list is the left pane whenever there is one; the navigator is (re)loaded
        // only when the vo asks for fresh data and the layout has a navigator.
        config.leftScreen = FacadeScreen.ACCOUNTS_SCREEN;
        config.middleExpanded = isLoading;
        // Without a navigator nothing can be refreshed, so navigatorRefresh stays false even when
        // isReady is true.
        config.navigatorRefresh = isReady && facade.navigator != null;
        facade.handleVo(vo);

        if (transition != null) {
            transition.dispatch(facade);
        }
    }
}
