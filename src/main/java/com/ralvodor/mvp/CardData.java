package com.ralvodor.mvp;

/**
 * What a card is bound to (see mvp.card.base.CardBinder).
 */
public interface CardData {
}
