package app.crypto;

public class DerivedItem extends BaseItem {}
