/*
 * Holds two kinds of public static data, all assigned once in the static initializer below:
 * integer arrays whose values are listed in ascending order, and int fields whose names pair a set
 * number with a position and whose value is that position. A field such as attrSet48Index7 selects
 * an element of the array with the matching number, so attrSet48[attrSet48Index7] reads
 * 2130969186. There are no methods; callers read the fields directly, and the first such read
 * triggers class initialization, which runs every assignment in textual order. Because every field
 * is a blank final set in the static block rather than at its declaration, none is a compile-time
 * constant: callers read the value at run time, and these fields cannot serve as switch case
 * labels.
 */
package app.theme;

/**
 * Attribute sets for obtaining styled attributes, and the positions of single
 * attributes within those sets.
 */
public final class ThemeAttrs {
  /**
   * Index fields run from here to the first array declaration. Each is declared without a value
   * and receives exactly one assignment in the static block, as Java requires for a static blank
   * final. Declaration order interleaves sets (24, 48, 74, 24, ...), so one set's fields are
   * scattered through the list; only the value and the set number in the name matter.
   */
  public static final int attrSet24Index19;
  /**
   * attrSet48 has nine entries, and its index fields cover positions 0 to 4, 7 and 8; positions 5
   * and 6 have no field. Here attrSet48[1] is 2130968678.
   */
  public static final int attrSet48Index1;
  /**
   * attrSet74 has sixteen entries; its fields cover 0 to 10, 12 and 14, leaving 11, 13 and 15
   * without one. Position 8 holds 16843107.
   */
  public static final int attrSet74Index8;
  public static final int attrSet24Index20;
  public static final int attrSet48Index2;
  /**
   * attrSet66 has six entries and its fields Index0 to Index5 cover every position.
   */
  public static final int attrSet66Index0;
  public static final int attrSet74Index9;
  /**
   * attrSet19 has eight entries; its fields Index0 to Index7 cover all of them, so Index7 selects
   * the last value, 2130968894.
   */
  public static final int attrSet19Index0;
  public static final int attrSet24Index21;
  /**
   * attrSet34 has fifteen entries; fields exist for 0 to 10, 13 and 14. Positions 11 and 12,
   * holding 2130969146 and 2130969149, have none.
   */
  public static final int attrSet34Index0;
  public static final int attrSet48Index3;
  public static final int attrSet66Index1;
  public static final int attrSet74Index10;
  public static final int attrSet19Index1;
  public static final int attrSet24Index22;
  public static final int attrSet34Index1;
  public static final int attrSet48Index4;
  public static final int attrSet66Index2;
  public static final int attrSet74Index12;
  public static final int attrSet19Index2;
  public static final int attrSet24Index23;
  public static final int attrSet34Index2;
  public static final int attrSet48Index7;
  public static final int attrSet66Index3;
  public static final int attrSet74Index14;
  public static final int attrSet19Index3;
  public static final int attrSet24Index24;
  public static final int attrSet34Index3;
  public static final int attrSet48Index8;
  public static final int attrSet66Index4;
  public static final int attrSet19Index4;
  public static final int attrSet24Index25;
  public static final int attrSet34Index4;
  public static final int attrSet66Index5;
  /**
   * attrSet75 has thirty-five entries; its fields cover 0 to 9 and 11 to 32, so positions 10, 33
   * and 34 are unnamed. For example Index32 selects 2130969119.
   */
  public static final int attrSet75Index0;
  public static final int attrSet19Index5;
  public static final int attrSet24Index26;
  public static final int attrSet34Index5;
  /**
   * attrSet49, attrSet51 and attrSet71 are each a one-element array holding the same value,
   * 2130969291, and each has its own Index0 field set to 0; each field still belongs with its own
   * array.
   */
  public static final int attrSet49Index0;
  public static final int attrSet75Index1;
  public static final int attrSet19Index6;
  public static final int attrSet24Index27;
  public static final int attrSet34Index6;
  public static final int attrSet75Index2;
  public static final int attrSet19Index7;
  public static final int attrSet24Index28;
  public static final int attrSet34Index7;
  public static final int attrSet75Index3;
  public static final int attrSet24Index29;
  public static final int attrSet34Index8;
  public static final int attrSet51Index0;
  public static final int attrSet75Index4;
  /**
   * attrSet20 has eleven entries and its fields Index0 to Index10 cover all of them; Index10
   * selects the last value, 2130969058.
   */
  public static final int attrSet20Index0;
  public static final int attrSet24Index30;
  public static final int attrSet34Index9;
  public static final int attrSet75Index5;
  public static final int attrSet20Index1;
  public static final int attrSet24Index31;
  public static final int attrSet34Index10;
  /**
   * attrSet52 holds only 2130969146 and 2130969149, at positions 0 and 1. The same two values sit
   * at 35 and 36 in attrSet24, at 14 and 15 in attrSet47 and at 5 and 6 in attrSet48, so an index
   * field is meaningful only with the array its name gives.
   */
  public static final int attrSet52Index0;
  public static final int attrSet71Index0;
  public static final int attrSet75Index6;
  public static final int attrSet20Index2;
  public static final int attrSet24Index32;
  public static final int attrSet34Index13;
  public static final int attrSet52Index1;
  public static final int attrSet75Index7;
  public static final int attrSet20Index3;
  public static final int attrSet24Index33;
  public static final int attrSet34Index14;
  /**
   * attrSet72 has three entries, all covered by Index0 to Index2.
   */
  public static final int attrSet72Index0;
  public static final int attrSet75Index8;
  public static final int attrSet20Index4;
  public static final int attrSet24Index34;
  public static final int attrSet72Index1;
  public static final int attrSet75Index9;
  public static final int attrSet20Index5;
  public static final int attrSet24Index35;
  /**
   * attrSet35 is a one-element array, so Index0 is its only valid subscript.
   */
  public static final int attrSet35Index0;
  public static final int attrSet72Index2;
  public static final int attrSet75Index11;
  public static final int attrSet20Index6;
  /**
   * attrSet24 has forty entries and index fields for every position except 36; this field selects
   * 2130969153.
   */
  public static final int attrSet24Index37;
  public static final int attrSet75Index12;
  public static final int attrSet20Index7;
  public static final int attrSet24Index38;
  /**
   * attrSet36 has two entries, covered by Index0 and Index1.
   */
  public static final int attrSet36Index0;
  /**
   * attrSet56 has thirteen entries, covered by Index0 to Index12.
   */
  public static final int attrSet56Index0;
  /**
   * attrSet73 has twenty-five entries, covered by Index0 to Index24. Its values climb by one from
   * 2130969200 up to position 21, then skip one value, so Index22 selects 2130969223, not
   * 2130969222; a value cannot be worked out from its index by adding an offset.
   */
  public static final int attrSet73Index0;
  public static final int attrSet75Index13;
  public static final int attrSet20Index8;
  public static final int attrSet24Index39;
  public static final int attrSet36Index1;
  public static final int attrSet56Index1;
  public static final int attrSet73Index1;
  public static final int attrSet75Index14;
  public static final int attrSet20Index9;
  public static final int attrSet56Index2;
  public static final int attrSet73Index2;
  public static final int attrSet75Index15;
  public static final int attrSet20Index10;
  /**
   * attrSet25 has six entries, covered by Index0 to Index5.
   */
  public static final int attrSet25Index0;
  public static final int attrSet56Index3;
  public static final int attrSet73Index3;
  public static final int attrSet75Index16;
  public static final int attrSet25Index1;
  public static final int attrSet56Index4;
  public static final int attrSet73Index4;
  public static final int attrSet75Index17;
  /**
   * attrSet21 has seven entries but fields only for 0 to 5; position 6, holding 2130969149, has
   * none.
   */
  public static final int attrSet21Index0;
  public static final int attrSet25Index2;
  /**
   * attrSet39 has three entries, covered by Index0 to Index2.
   */
  public static final int attrSet39Index0;
  public static final int attrSet56Index5;
  public static final int attrSet73Index5;
  public static final int attrSet75Index18;
  public static final int attrSet21Index1;
  public static final int attrSet25Index3;
  public static final int attrSet39Index1;
  public static final int attrSet56Index6;
  public static final int attrSet73Index6;
  public static final int attrSet75Index19;
  public static final int attrSet21Index2;
  public static final int attrSet25Index4;
  public static final int attrSet39Index2;
  public static final int attrSet56Index7;
  public static final int attrSet73Index7;
  public static final int attrSet75Index20;
  public static final int attrSet21Index3;
  public static final int attrSet25Index5;
  public static final int attrSet56Index8;
  public static final int attrSet73Index8;
  public static final int attrSet75Index21;
  public static final int attrSet21Index4;
  public static final int attrSet56Index9;
  public static final int attrSet73Index9;
  public static final int attrSet75Index22;
  public static final int attrSet21Index5;
  /**
   * attrSet26 has sixteen entries, covered by Index0 to Index15.
   */
  public static final int attrSet26Index0;
  public static final int attrSet56Index10;
  public static final int attrSet73Index10;
  public static final int attrSet75Index23;
  public static final int attrSet26Index1;
  public static final int attrSet56Index11;
  public static final int attrSet73Index11;
  public static final int attrSet75Index24;
  public static final int attrSet26Index2;
  public static final int attrSet56Index12;
  public static final int attrSet73Index12;
  public static final int attrSet75Index25;
  /**
   * attrSet23 has thirteen entries, and this is its only index field; position 3 holds 2130968676.
   */
  public static final int attrSet23Index3;
  public static final int attrSet26Index3;
  public static final int attrSet73Index13;
  public static final int attrSet75Index26;
  public static final int attrSet26Index4;
  public static final int attrSet73Index14;
  public static final int attrSet75Index27;
  public static final int attrSet24Index0;
  public static final int attrSet26Index5;
  public static final int attrSet73Index15;
  public static final int attrSet75Index28;
  public static final int attrSet24Index1;
  public static final int attrSet26Index6;
  /**
   * attrSet47 has eighteen entries; its fields cover 0 to 13, 16 and 17, leaving 14 and 15
   * unnamed.
   */
  public static final int attrSet47Index0;
  public static final int attrSet73Index16;
  public static final int attrSet75Index29;
  public static final int attrSet24Index2;
  public static final int attrSet26Index7;
  public static final int attrSet47Index1;
  public static final int attrSet73Index17;
  public static final int attrSet75Index30;
  public static final int attrSet24Index3;
  public static final int attrSet26Index8;
  public static final int attrSet47Index2;
  /**
   * attrSet61 and attrSet62 are one-element arrays; each has only an Index0 field.
   */
  public static final int attrSet61Index0;
  public static final int attrSet73Index18;
  public static final int attrSet75Index31;
  /**
   * attrSet11 has seven entries, covered by Index0 to Index6; the first three come from the
   * smaller of the two value ranges.
   */
  public static final int attrSet11Index0;
  public static final int attrSet24Index4;
  public static final int attrSet26Index9;
  public static final int attrSet47Index3;
  public static final int attrSet73Index19;
  public static final int attrSet75Index32;
  public static final int attrSet11Index1;
  public static final int attrSet24Index5;
  public static final int attrSet26Index10;
  public static final int attrSet47Index4;
  public static final int attrSet62Index0;
  public static final int attrSet73Index20;
  public static final int attrSet11Index2;
  public static final int attrSet24Index6;
  public static final int attrSet26Index11;
  public static final int attrSet47Index5;
  public static final int attrSet73Index21;
  /**
   * attrSet76 has three entries, covered by Index0 to Index2.
   */
  public static final int attrSet76Index0;
  public static final int attrSet11Index3;
  public static final int attrSet24Index7;
  public static final int attrSet26Index12;
  public static final int attrSet47Index6;
  public static final int attrSet73Index22;
  public static final int attrSet76Index1;
  public static final int attrSet11Index4;
  public static final int attrSet24Index8;
  public static final int attrSet26Index13;
  public static final int attrSet47Index7;
  /**
   * attrSet64 has ten entries, covered by Index0 to Index9.
   */
  public static final int attrSet64Index0;
  public static final int attrSet73Index23;
  public static final int attrSet76Index2;
  public static final int attrSet11Index5;
  public static final int attrSet24Index9;
  public static final int attrSet26Index14;
  public static final int attrSet47Index8;
  public static final int attrSet64Index1;
  public static final int attrSet73Index24;
  public static final int attrSet11Index6;
  public static final int attrSet24Index10;
  public static final int attrSet26Index15;
  public static final int attrSet47Index9;
  public static final int attrSet64Index2;
  public static final int attrSet24Index11;
  public static final int attrSet47Index10;
  public static final int attrSet64Index3;
  public static final int attrSet74Index0;
  public static final int attrSet24Index12;
  /**
   * attrSet27 and attrSet13 each have two entries, covered by their Index0 and Index1 fields.
   */
  public static final int attrSet27Index0;
  public static final int attrSet47Index11;
  public static final int attrSet64Index4;
  public static final int attrSet74Index1;
  public static final int attrSet13Index0;
  public static final int attrSet24Index13;
  public static final int attrSet27Index1;
  public static final int attrSet47Index12;
  public static final int attrSet64Index5;
  public static final int attrSet74Index2;
  public static final int attrSet13Index1;
  public static final int attrSet24Index14;
  public static final int attrSet47Index13;
  public static final int attrSet64Index6;
  public static final int attrSet74Index3;
  public static final int attrSet24Index15;
  public static final int attrSet47Index16;
  public static final int attrSet64Index7;
  public static final int attrSet74Index4;
  public static final int attrSet24Index16;
  public static final int attrSet47Index17;
  public static final int attrSet64Index8;
  public static final int attrSet74Index5;
  public static final int attrSet24Index17;
  public static final int attrSet64Index9;
  public static final int attrSet74Index6;
  public static final int attrSet24Index18;
  public static final int attrSet48Index0;
  /**
   * Each index value is below its array's length, so every field here is a valid subscript for the
   * set it names.
   */
  public static final int attrSet74Index7;
  /**
   * Array fields begin here: eight named sets, then attrSet9 through attrSet80 with no gap in the
   * numbering. None of the named sets has index fields. The final modifier fixes only the
   * reference; one array instance per field is shared by every reader. paletteAttrs holds
   * twenty-nine values.
   */
  public static final int[] paletteAttrs;
  /**
   * borderAttrs holds the single value 16842931, which is also the first entry of attrSet31 and
   * attrSet43.
   */
  public static final int[] borderAttrs;
  /**
   * colorAttrs holds the single value 16843071, which is also the first entry of attrSet23.
   */
  public static final int[] colorAttrs;
  /**
   * emptyAttrs has length zero: a loop over it runs no iterations, and any subscript throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int[] emptyAttrs;
  /**
   * buttonAttrs holds six values; apart from 2130968733, all of them also appear in paletteAttrs.
   */
  public static final int[] buttonAttrs;
  public static final int[] dialogAttrs;
  public static final int[] textAttrs;
  /**
   * iconAttrs and attrSet68 list the same six values but are assigned separate arrays, so
   * Arrays.equals reports them equal while == does not.
   */
  public static final int[] iconAttrs;
  /**
   * attrSet9 shares its first value with attrSet80 and its second with attrSet10 and attrSet69.
   */
  public static final int[] attrSet9;
  public static final int[] attrSet10;
  public static final int[] attrSet11;
  public static final int[] attrSet12;
  public static final int[] attrSet13;
  public static final int[] attrSet14;
  public static final int[] attrSet15;
  public static final int[] attrSet16;
  public static final int[] attrSet17;
  public static final int[] attrSet18;
  public static final int[] attrSet19;
  public static final int[] attrSet20;
  public static final int[] attrSet21;
  public static final int[] attrSet22;
  public static final int[] attrSet23;
  /**
   * attrSet24 has more index fields than any other set.
   */
  public static final int[] attrSet24;
  public static final int[] attrSet25;
  public static final int[] attrSet26;
  public static final int[] attrSet27;
  public static final int[] attrSet28;
  public static final int[] attrSet29;
  public static final int[] attrSet30;
  public static final int[] attrSet31;
  public static final int[] attrSet32;
  public static final int[] attrSet33;
  public static final int[] attrSet34;
  public static final int[] attrSet35;
  public static final int[] attrSet36;
  public static final int[] attrSet37;
  public static final int[] attrSet38;
  public static final int[] attrSet39;
  public static final int[] attrSet40;
  public static final int[] attrSet41;
  public static final int[] attrSet42;
  public static final int[] attrSet43;
  public static final int[] attrSet44;
  public static final int[] attrSet45;
  public static final int[] attrSet46;
  public static final int[] attrSet47;
  public static final int[] attrSet48;
  public static final int[] attrSet49;
  public static final int[] attrSet50;
  public static final int[] attrSet51;
  public static final int[] attrSet52;
  public static final int[] attrSet53;
  public static final int[] attrSet54;
  public static final int[] attrSet55;
  public static final int[] attrSet56;
  public static final int[] attrSet57;
  public static final int[] attrSet58;
  public static final int[] attrSet59;
  public static final int[] attrSet60;
  public static final int[] attrSet61;
  public static final int[] attrSet62;
  public static final int[] attrSet63;
  public static final int[] attrSet64;
  public static final int[] attrSet65;
  public static final int[] attrSet66;
  public static final int[] attrSet67;
  public static final int[] attrSet68;
  public static final int[] attrSet69;
  public static final int[] attrSet70;
  public static final int[] attrSet71;
  public static final int[] attrSet72;
  public static final int[] attrSet73;
  public static final int[] attrSet74;
  public static final int[] attrSet75;
  public static final int[] attrSet76;
  public static final int[] attrSet77;
  public static final int[] attrSet78;
  public static final int[] attrSet79;
  public static final int[] attrSet80;

  static {
    // Assignments keep the order of the declarations above, and each index field receives the
    // number after Index in its name, e.g. attrSet24Index19 = 19. Leaving out a blank final or
    // assigning one twice is a compile error, so each added field needs exactly one line here.
    attrSet24Index19 = 19;
    attrSet48Index1 = 1;
    attrSet74Index8 = 8;
    attrSet24Index20 = 20;
    attrSet48Index2 = 2;
    attrSet66Index0 = 0;
    attrSet74Index9 = 9;
    attrSet19Index0 = 0;
    attrSet24Index21 = 21;
    attrSet34Index0 = 0;
    attrSet48Index3 = 3;
    attrSet66Index1 = 1;
    attrSet74Index10 = 10;
    attrSet19Index1 = 1;
    attrSet24Index22 = 22;
    attrSet34Index1 = 1;
    attrSet48Index4 = 4;
    attrSet66Index2 = 2;
    attrSet74Index12 = 12;
    attrSet19Index2 = 2;
    attrSet24Index23 = 23;
    attrSet34Index2 = 2;
    attrSet48Index7 = 7;
    attrSet66Index3 = 3;
    attrSet74Index14 = 14;
    attrSet19Index3 = 3;
    attrSet24Index24 = 24;
    attrSet34Index3 = 3;
    attrSet48Index8 = 8;
    attrSet66Index4 = 4;
    attrSet19Index4 = 4;
    attrSet24Index25 = 25;
    attrSet34Index4 = 4;
    attrSet66Index5 = 5;
    // attrSet75Index0 selects 16842906; positions 0 and 1 of attrSet75 come from the smaller value
    // range and the rest from the larger.
    attrSet75Index0 = 0;
    attrSet19Index5 = 5;
    attrSet24Index26 = 26;
    attrSet34Index5 = 5;
    attrSet49Index0 = 0;
    attrSet75Index1 = 1;
    attrSet19Index6 = 6;
    attrSet24Index27 = 27;
    attrSet34Index6 = 6;
    attrSet75Index2 = 2;
    attrSet19Index7 = 7;
    attrSet24Index28 = 28;
    attrSet34Index7 = 7;
    attrSet75Index3 = 3;
    attrSet24Index29 = 29;
    attrSet34Index8 = 8;
    attrSet51Index0 = 0;
    attrSet75Index4 = 4;
    attrSet20Index0 = 0;
    attrSet24Index30 = 30;
    attrSet34Index9 = 9;
    attrSet75Index5 = 5;
    attrSet20Index1 = 1;
    attrSet24Index31 = 31;
    attrSet34Index10 = 10;
    attrSet52Index0 = 0;
    attrSet71Index0 = 0;
    attrSet75Index6 = 6;
    attrSet20Index2 = 2;
    attrSet24Index32 = 32;
    attrSet34Index13 = 13;
    attrSet52Index1 = 1;
    attrSet75Index7 = 7;
    attrSet20Index3 = 3;
    attrSet24Index33 = 33;
    attrSet34Index14 = 14;
    attrSet72Index0 = 0;
    attrSet75Index8 = 8;
    attrSet20Index4 = 4;
    attrSet24Index34 = 34;
    attrSet72Index1 = 1;
    attrSet75Index9 = 9;
    attrSet20Index5 = 5;
    attrSet24Index35 = 35;
    attrSet35Index0 = 0;
    attrSet72Index2 = 2;
    attrSet75Index11 = 11;
    attrSet20Index6 = 6;
    attrSet24Index37 = 37;
    attrSet75Index12 = 12;
    attrSet20Index7 = 7;
    attrSet24Index38 = 38;
    attrSet36Index0 = 0;
    attrSet56Index0 = 0;
    // attrSet73Index0 selects 2130969200, the first of that set's run of consecutive values.
    attrSet73Index0 = 0;
    attrSet75Index13 = 13;
    attrSet20Index8 = 8;
    attrSet24Index39 = 39;
    attrSet36Index1 = 1;
    attrSet56Index1 = 1;
    attrSet73Index1 = 1;
    attrSet75Index14 = 14;
    attrSet20Index9 = 9;
    attrSet56Index2 = 2;
    attrSet73Index2 = 2;
    attrSet75Index15 = 15;
    attrSet20Index10 = 10;
    attrSet25Index0 = 0;
    attrSet56Index3 = 3;
    attrSet73Index3 = 3;
    attrSet75Index16 = 16;
    attrSet25Index1 = 1;
    attrSet56Index4 = 4;
    attrSet73Index4 = 4;
    attrSet75Index17 = 17;
    attrSet21Index0 = 0;
    attrSet25Index2 = 2;
    attrSet39Index0 = 0;
    attrSet56Index5 = 5;
    attrSet73Index5 = 5;
    attrSet75Index18 = 18;
    attrSet21Index1 = 1;
    attrSet25Index3 = 3;
    attrSet39Index1 = 1;
    attrSet56Index6 = 6;
    attrSet73Index6 = 6;
    attrSet75Index19 = 19;
    attrSet21Index2 = 2;
    attrSet25Index4 = 4;
    attrSet39Index2 = 2;
    attrSet56Index7 = 7;
    attrSet73Index7 = 7;
    attrSet75Index20 = 20;
    attrSet21Index3 = 3;
    attrSet25Index5 = 5;
    attrSet56Index8 = 8;
    attrSet73Index8 = 8;
    attrSet75Index21 = 21;
    attrSet21Index4 = 4;
    attrSet56Index9 = 9;
    attrSet73Index9 = 9;
    attrSet75Index22 = 22;
    attrSet21Index5 = 5;
    attrSet26Index0 = 0;
    attrSet56Index10 = 10;
    attrSet73Index10 = 10;
    attrSet75Index23 = 23;
    attrSet26Index1 = 1;
    attrSet56Index11 = 11;
    attrSet73Index11 = 11;
    attrSet75Index24 = 24;
    attrSet26Index2 = 2;
    attrSet56Index12 = 12;
    attrSet73Index12 = 12;
    attrSet75Index25 = 25;
    // attrSet23Index3 = 3, so attrSet23[3] reads 2130968676.
    attrSet23Index3 = 3;
    attrSet26Index3 = 3;
    attrSet73Index13 = 13;
    attrSet75Index26 = 26;
    attrSet26Index4 = 4;
    attrSet73Index14 = 14;
    attrSet75Index27 = 27;
    attrSet24Index0 = 0;
    attrSet26Index5 = 5;
    attrSet73Index15 = 15;
    attrSet75Index28 = 28;
    attrSet24Index1 = 1;
    attrSet26Index6 = 6;
    attrSet47Index0 = 0;
    attrSet73Index16 = 16;
    attrSet75Index29 = 29;
    attrSet24Index2 = 2;
    attrSet26Index7 = 7;
    attrSet47Index1 = 1;
    attrSet73Index17 = 17;
    attrSet75Index30 = 30;
    attrSet24Index3 = 3;
    attrSet26Index8 = 8;
    attrSet47Index2 = 2;
    attrSet61Index0 = 0;
    attrSet73Index18 = 18;
    attrSet75Index31 = 31;
    attrSet11Index0 = 0;
    attrSet24Index4 = 4;
    attrSet26Index9 = 9;
    attrSet47Index3 = 3;
    attrSet73Index19 = 19;
    attrSet75Index32 = 32;
    attrSet11Index1 = 1;
    attrSet24Index5 = 5;
    attrSet26Index10 = 10;
    attrSet47Index4 = 4;
    attrSet62Index0 = 0;
    attrSet73Index20 = 20;
    attrSet11Index2 = 2;
    attrSet24Index6 = 6;
    attrSet26Index11 = 11;
    attrSet47Index5 = 5;
    attrSet73Index21 = 21;
    attrSet76Index0 = 0;
    attrSet11Index3 = 3;
    attrSet24Index7 = 7;
    attrSet26Index12 = 12;
    attrSet47Index6 = 6;
    attrSet73Index22 = 22;
    attrSet76Index1 = 1;
    attrSet11Index4 = 4;
    attrSet24Index8 = 8;
    attrSet26Index13 = 13;
    attrSet47Index7 = 7;
    attrSet64Index0 = 0;
    attrSet73Index23 = 23;
    attrSet76Index2 = 2;
    attrSet11Index5 = 5;
    attrSet24Index9 = 9;
    attrSet26Index14 = 14;
    attrSet47Index8 = 8;
    attrSet64Index1 = 1;
    attrSet73Index24 = 24;
    attrSet11Index6 = 6;
    attrSet24Index10 = 10;
    attrSet26Index15 = 15;
    attrSet47Index9 = 9;
    attrSet64Index2 = 2;
    attrSet24Index11 = 11;
    attrSet47Index10 = 10;
    attrSet64Index3 = 3;
    attrSet74Index0 = 0;
    attrSet24Index12 = 12;
    attrSet27Index0 = 0;
    attrSet47Index11 = 11;
    attrSet64Index4 = 4;
    attrSet74Index1 = 1;
    attrSet13Index0 = 0;
    attrSet24Index13 = 13;
    attrSet27Index1 = 1;
    attrSet47Index12 = 12;
    attrSet64Index5 = 5;
    attrSet74Index2 = 2;
    attrSet13Index1 = 1;
    attrSet24Index14 = 14;
    attrSet47Index13 = 13;
    attrSet64Index6 = 6;
    attrSet74Index3 = 3;
    attrSet24Index15 = 15;
    attrSet47Index16 = 16;
    attrSet64Index7 = 7;
    attrSet74Index4 = 4;
    attrSet24Index16 = 16;
    attrSet47Index17 = 17;
    attrSet64Index8 = 8;
    attrSet74Index5 = 5;
    attrSet24Index17 = 17;
    attrSet64Index9 = 9;
    attrSet74Index6 = 6;
    attrSet24Index18 = 18;
    // attrSet48Index0 selects 16843237, the only entry of attrSet48 from the smaller value range.
    attrSet48Index0 = 0;
    // attrSet74Index7 = 7, so attrSet74[7] reads 16843106. This is the last index assignment; the
    // arrays below do not depend on these fields, which are only read as subscripts into them.
    attrSet74Index7 = 7;
    // Each list below is in ascending order, so values from the smaller range (16842752 to
    // 16844165) always come before those from the larger range (2130968576 to 2130969303). The
    // index fields store fixed positions, so inserting or removing a value moves every later
    // element of that set, and the fields naming those positions would then select different
    // values.
    paletteAttrs = new int[] { 2130968627, 2130968633, 2130968634, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968813, 2130968818, 2130968819, 2130968839, 2130968887, 2130968893, 2130968899, 2130968900, 2130968902, 2130968914, 2130968925, 2130969015, 2130969104, 2130969121, 2130969125, 2130969126, 2130969191, 2130969194, 2130969265, 2130969275 };
    borderAttrs = new int[] { 16842931 };
    colorAttrs = new int[] { 16843071 };
    // new int[0] yields a distinct zero-length array, and reading its length gives 0.
    emptyAttrs = new int[0];
    buttonAttrs = new int[] { 2130968627, 2130968633, 2130968733, 2130968887, 2130969194, 2130969275 };
    dialogAttrs = new int[] { 2130968847, 2130968915 };
    textAttrs = new int[] { 16842994, 2130968668, 2130968669, 2130969004, 2130969005, 2130969101, 2130969155, 2130969164 };
    // Same six values, in the same order, as attrSet68.
    iconAttrs = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    attrSet9 = new int[] { 16842960, 16843161 };
    attrSet10 = new int[] { 16843161, 16843849, 16843850, 16843851 };
    attrSet11 = new int[] { 16842964, 16843919, 16844096, 2130968839, 2130968848, 2130968996, 2130968997 };
    attrSet12 = new int[] { 2130969180, 2130969181, 2130969182, 2130969183 };
    attrSet13 = new int[] { 2130968994, 2130968995 };
    attrSet14 = new int[] { 16843033, 2130969177, 2130969263, 2130969264 };
    attrSet15 = new int[] { 16843074, 2130969260, 2130969261, 2130969262 };
    attrSet16 = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    attrSet17 = new int[] { 16842804, 2130968622, 2130968623, 2130968624, 2130968625, 2130968626, 2130968824, 2130968825, 2130968826, 2130968827, 2130968829, 2130968830, 2130968831, 2130968832, 2130968868, 2130968873, 2130968881, 2130968933, 2130968998, 2130969226, 2130969253 };
    // attrSet18 is the longest list in this block and has no index fields.
    attrSet18 = new int[] { 16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968621, 2130968647, 2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130968671, 2130968672, 2130968685, 2130968691, 2130968739, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968757, 2130968758, 2130968764, 2130968794, 2130968815, 2130968816, 2130968817, 2130968820, 2130968822, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968899, 2130968913, 2130969000, 2130969001, 2130969002, 2130969003, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969112, 2130969113, 2130969114, 2130969120, 2130969122, 2130969129, 2130969130, 2130969131, 2130969132, 2130969142, 2130969143, 2130969144, 2130969145, 2130969174, 2130969175, 2130969198, 2130969237, 2130969238, 2130969239, 2130969240, 2130969242, 2130969243, 2130969244, 2130969245, 2130969248, 2130969250, 2130969281, 2130969282, 2130969283, 2130969284, 2130969292, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303 };
    attrSet19 = new int[] { 2130968635, 2130968839, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968894 };
    attrSet20 = new int[] { 2130968635, 2130968839, 2130968919, 2130968921, 2130968923, 2130968924, 2130968928, 2130968929, 2130968930, 2130968932, 2130969058 };
    attrSet21 = new int[] { 2130968635, 2130968641, 2130968642, 2130968644, 2130968645, 2130969146, 2130969149 };
    attrSet22 = new int[] { 2130968615 };
    attrSet23 = new int[] { 16843071, 16843072, 2130968675, 2130968676, 2130968677, 2130968679, 2130968680, 2130968681, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792 };
    // Tracing attrSet24: position 19 holds 2130968707 and position 39 holds 2130969254, the last
    // entry, so the array's length is 40, one more than the highest index field.
    attrSet24 = new int[] { 16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968687, 2130968688, 2130968690, 2130968692, 2130968693, 2130968694, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968707, 2130968708, 2130968709, 2130968711, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968843, 2130968892, 2130968903, 2130968907, 2130969135, 2130969146, 2130969149, 2130969153, 2130969251, 2130969254 };
    attrSet25 = new int[] { 2130968686, 2130968703, 2130968704, 2130968705, 2130969165, 2130969166 };
    attrSet26 = new int[] { 2130968736, 2130968737, 2130968793, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130968854, 2130968855, 2130969137, 2130969139, 2130969185, 2130969265, 2130969266, 2130969280 };
    attrSet27 = new int[] { 2130968939, 2130968940 };
    attrSet28 = new int[] { 16843173, 16843551, 2130968616 };
    attrSet29 = new int[] { 16843015, 2130968666, 2130968673, 2130968674 };
    attrSet30 = new int[] { 2130968931, 2130969184 };
    attrSet31 = new int[] { 16842931, 2130968936, 2130968937, 2130968938, 2130968982, 2130968991, 2130968992 };
    attrSet32 = new int[] { 2130968650, 2130968651 };
    attrSet33 = new int[] { 2130968619, 2130968620, 2130968637, 2130968738, 2130968828, 2130968884, 2130969173, 2130969256 };
    attrSet34 = new int[] { 2130968635, 2130968636, 2130968646, 2130968839, 2130968861, 2130968862, 2130968892, 2130968901, 2130969026, 2130969124, 2130969135, 2130969146, 2130969149, 2130969153, 2130969290 };
    attrSet35 = new int[] { 2130968640 };
    attrSet36 = new int[] { 2130968926, 2130968999 };
    attrSet37 = new int[] { 2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968879 };
    attrSet38 = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968872, 2130968880, 2130968881, 2130968882, 2130969289 };
    attrSet39 = new int[] { 16843017, 16843264, 2130968883 };
    attrSet40 = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
    attrSet41 = new int[] { 16843173, 16844052 };
    attrSet42 = new int[] { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968819, 2130968821, 2130969057, 2130969152 };
    attrSet43 = new int[] { 16842931, 16842996, 16842997, 16843137 };
    attrSet44 = new int[] { 16843436, 16843437 };
    attrSet45 = new int[] { 2130968628, 2130968629, 2130968630, 2130968631 };
    attrSet46 = new int[] { 2130969017, 2130969018, 2130969019, 2130969020 };
    // In attrSet47, Index13 selects 2130969135 and Index16 selects 2130969186; the two positions
    // between them have no field.
    attrSet47 = new int[] { 16843191, 16843192, 16843193, 16843194, 2130968635, 2130968636, 2130968801, 2130968902, 2130968904, 2130968905, 2130968906, 2130968908, 2130968909, 2130969135, 2130969146, 2130969149, 2130969186, 2130969187 };
    // attrSet48[attrSet48Index7] reads 2130969186 and attrSet48Index8 reads 2130969187, the last
    // of its nine entries.
    attrSet48 = new int[] { 16843237, 2130968678, 2130968687, 2130968689, 2130969135, 2130969146, 2130969149, 2130969186, 2130969187 };
    // Same single value as attrSet51 and attrSet71, each assigned as a separate array.
    attrSet49 = new int[] { 2130969291 };
    attrSet50 = new int[] { 16842801, 2130968650, 2130968651, 2130968695, 2130968706, 2130968710, 2130968739, 2130968740, 2130968745, 2130968746, 2130968747, 2130968748, 2130968752, 2130968753, 2130968757, 2130968758, 2130968759, 2130968761, 2130968762, 2130968763, 2130968838, 2130968871, 2130969021, 2130969022, 2130969105, 2130969138, 2130969147, 2130969148, 2130969150, 2130969169, 2130969222, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969241, 2130969246, 2130969247, 2130969252 };
    attrSet51 = new int[] { 2130969291 };
    // Both values also close attrSet21 and attrSet75.
    attrSet52 = new int[] { 2130969146, 2130969149 };
    attrSet53 = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
    attrSet54 = new int[] { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968609, 2130968617, 2130968781, 2130968908, 2130968909, 2130969106, 2130969151, 2130969285 };
    attrSet55 = new int[] { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969123, 2130969189 };
    attrSet56 = new int[] { 16842964, 16842973, 16843039, 2130968839, 2130968886, 2130968919, 2130968920, 2130968922, 2130968923, 2130968924, 2130968927, 2130968930, 2130969058 };
    attrSet57 = new int[] { 16843126, 16843465, 2130969107 };
    attrSet58 = new int[] { 2130969179 };
    attrSet59 = new int[] { 2130969108, 2130969111 };
    attrSet60 = new int[] { 16842948, 16842987, 16842993, 2130968863, 2130968864, 2130968865, 2130968866, 2130968867, 2130968935, 2130969134, 2130969172, 2130969178 };
    attrSet61 = new int[] { 2130968916 };
    attrSet62 = new int[] { 2130968643 };
    attrSet63 = new int[] { 16842970, 16843039, 16843296, 16843364, 2130968726, 2130968777, 2130968814, 2130968885, 2130968910, 2130968934, 2130969127, 2130969128, 2130969140, 2130969141, 2130969190, 2130969195, 2130969293 };
    attrSet64 = new int[] { 2130968796, 2130968797, 2130968798, 2130968799, 2130968800, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806 };
    attrSet65 = new int[] { 2130969169, 2130969170 };
    attrSet66 = new int[] { 16843039, 2130968608, 2130968618, 2130968632, 2130968839, 2130969024 };
    attrSet67 = new int[] { 16842930, 16843126, 16843131, 16843362, 2130969121 };
    // Equal in content to iconAttrs but a separate array instance.
    attrSet68 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    attrSet69 = new int[] { 16843161 };
    attrSet70 = new int[] { 16843044, 16843045, 16843074, 2130969154, 2130969176, 2130969196, 2130969197, 2130969199, 2130969257, 2130969258, 2130969259, 2130969286, 2130969287, 2130969288 };
    attrSet71 = new int[] { 2130969291 };
    attrSet72 = new int[] { 16842754, 16842994, 16843087 };
    // The skip from 2130969221 to 2130969223 is why Index22 selects 2130969223.
    attrSet73 = new int[] { 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969223, 2130969224, 2130969225 };
    // attrSet74Index14 selects 2130969226; the last four entries come from the larger range.
    attrSet74 = new int[] { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968873, 2130968881, 2130969226, 2130969253 };
    // attrSet75Index11 selects 2130968807, the value after the run from 2130968652 to 2130968660.
    attrSet75 = new int[] { 16842906, 16843088, 2130968652, 2130968653, 2130968654, 2130968655, 2130968656, 2130968657, 2130968658, 2130968659, 2130968660, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968844, 2130968845, 2130968846, 2130968888, 2130968889, 2130968890, 2130968891, 2130968895, 2130968896, 2130968897, 2130968898, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969146, 2130969149 };
    attrSet76 = new int[] { 16842804, 2130968841, 2130968842 };
    attrSet77 = new int[] { 16842927, 16843072, 2130968667, 2130968734, 2130968735, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130969015, 2130969016, 2130969025, 2130969058, 2130969102, 2130969103, 2130969121, 2130969191, 2130969192, 2130969193, 2130969265, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274 };
    attrSet78 = new int[] { 16842752, 16842970, 2130969109, 2130969110, 2130969255 };
    attrSet79 = new int[] { 16842964, 2130968635, 2130968636 };
    // Last assignment in the block; class initialization completes once it has run, and attrSet80
    // shares its first value with attrSet9.
    attrSet80 = new int[] { 16842960, 16842994, 16842995 };
  }
}
