package mvp.card.base;

/**
 * A card that shows the data it is bound to.
 */
public interface CardBinder<T> {

	void bind(T data);
}
