package com.fentedex.cfilter.filter.sentence.impl;

import com.fentedex.cfilter.filter.sentence.SentenceType;
import com.fentedex.cfilter.filter.sentence.ShaderState;

import java.util.List;

/**
 * A PreDraw that runs after each draw, to undo what the PreDraw switched.
 */
@SentenceType("PostDraw")
public class PostDrawSentence extends PreDrawSentence {
    @Override
    protected List<Runnable> actions(ShaderState state) {
        return state.postDrawActions;
    }
}
