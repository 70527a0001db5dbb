/*
 * Holds integer identifiers as public static int fields, grouped into nested holder classes that
 * have no methods, so callers read a value such as AppResources.ResString.stringLowerA and pass it
 * on. Each nested class draws its values from its own numeric band, and the bands never overlap:
 * ResArray sits at 2130903040 and 2130903041, while ResStyleable starts at 2132082688. Within a
 * class, names are handed out in ascending value order, so a value alone tells where its field
 * sits among the others. No field is final, so none is a compile-time constant.
 */
package com.alvoria.dcyyapk;

/**
 * The outer class is final and declares no members of its own. It only scopes the nested holders,
 * so every reference is written in full, as in AppResources.ResId.idLowerA. No constructor is
 * declared, so the implicit one exists, but nothing here needs an instance because every member is
 * static.
 */
public final class AppResources {
  /**
   * Two values, one apart: 2130903040 and 2130903041. Like every holder here, this nested class is
   * static, so it is reached without an AppResources instance. It is also final, so it cannot be
   * subclassed to add or shadow fields.
   */
  public final static class ResArray {
    /**
     * This is a plain static int, not final. The value is read from this field at run time instead
     * of being copied into callers at compile time. As a result it cannot appear as a case label
     * in a switch, and an assignment anywhere changes what every reader sees.
     */
    public static int arrayLowerA = 2130903040;
    public static int arrayLowerB = 2130903041;
  }

  /**
   * Four values that ascend with the letter. attrLowerA, at 2130968879, lies far below the other
   * three, which sit within three of each other (2130969767, 2130969768, 2130969770). Gaps such as
   * the absent 2130969769 show the values are not a dense sequence, so one value cannot be
   * computed from the one before it.
   */
  public final static class ResAttr {
    public static int attrLowerA = 2130968879;
    public static int attrLowerB = 2130969767;
    public static int attrLowerC = 2130969768;
    public static int attrLowerD = 2130969770;
  }

  /**
   * The colorLower run, colorLowerA at 2131099677 through colorLowerZ at 2131099767, lies entirely
   * below the colorUpper run, colorUpperA at 2131099866 through colorUpperY at 2131100538.
   * Ordering by value therefore puts every colorLower field ahead of every colorUpper one, even
   * though the colorUpper fields are written first.
   */
  public final static class ResColor {
    /**
     * The colorUpper fields climb with their letter, but not by one each time. A to E step by one,
     * from 2131099866 to 2131099870, and then colorUpperF jumps to 2131100497. The values in this
     * run are therefore distinct but not consecutive.
     */
    public static int colorUpperA = 2131099866;
    public static int colorUpperB = 2131099867;
    public static int colorUpperC = 2131099868;
    public static int colorUpperD = 2131099869;
    public static int colorUpperE = 2131099870;
    public static int colorUpperF = 2131100497;
    public static int colorUpperG = 2131100498;
    public static int colorUpperH = 2131100499;
    public static int colorUpperI = 2131100504;
    public static int colorUpperJ = 2131100509;
    public static int colorUpperK = 2131100510;
    public static int colorUpperL = 2131100511;
    public static int colorUpperM = 2131100512;
    public static int colorUpperN = 2131100515;
    public static int colorUpperO = 2131100520;
    public static int colorUpperP = 2131100527;
    public static int colorUpperQ = 2131100528;
    public static int colorUpperR = 2131100529;
    public static int colorUpperS = 2131100530;
    public static int colorUpperT = 2131100531;
    public static int colorUpperU = 2131100532;
    public static int colorUpperV = 2131100533;
    public static int colorUpperW = 2131100536;
    public static int colorUpperX = 2131100537;
    public static int colorUpperY = 2131100538;

    /**
     * This run ends at colorLowerZ, while the colorUpper run above stops at colorUpperY, so the
     * two runs differ in size: 26 colorLower fields against 25 colorUpper ones.
     */
    public static int colorLowerA = 2131099677;
    public static int colorLowerB = 2131099678;
    public static int colorLowerC = 2131099679;
    public static int colorLowerD = 2131099684;
    public static int colorLowerE = 2131099685;
    public static int colorLowerF = 2131099686;
    public static int colorLowerG = 2131099695;
    public static int colorLowerH = 2131099700;
    public static int colorLowerI = 2131099701;
    public static int colorLowerJ = 2131099702;
    public static int colorLowerK = 2131099703;
    public static int colorLowerL = 2131099704;
    public static int colorLowerM = 2131099705;
    public static int colorLowerN = 2131099706;
    public static int colorLowerO = 2131099707;
    public static int colorLowerP = 2131099708;
    public static int colorLowerQ = 2131099709;
    public static int colorLowerR = 2131099710;
    public static int colorLowerS = 2131099711;
    public static int colorLowerT = 2131099712;
    public static int colorLowerU = 2131099713;
    public static int colorLowerV = 2131099714;
    public static int colorLowerW = 2131099757;
    public static int colorLowerX = 2131099758;
    public static int colorLowerY = 2131099764;
    public static int colorLowerZ = 2131099767;
  }

  /**
   * Fields come as a base name and a name with a 0 suffix. The base dimenLower fields span
   * 2131230840 to 2131230881, and the base dimenUpper fields span 2131230882 to 2131230978. The
   * 0-suffixed dimenLower fields follow from 2131230979 to 2131231084, and the 0-suffixed
   * dimenUpper ones from 2131231085 to 2131231105. Sorting by value therefore reproduces that
   * four-part name order.
   */
  public final static class ResDimen {
    /**
     * Each base name is written next to its 0-suffixed partner, but the two are not close in
     * value. dimenUpperA is 2131230882 while dimenUpperA0 is 2131231085, 203 apart, because the
     * partner belongs to a later run.
     */
    public static int dimenUpperA = 2131230882;
    public static int dimenUpperA0 = 2131231085;

    public static int dimenUpperB = 2131230883;
    public static int dimenUpperB0 = 2131231086;

    public static int dimenUpperC = 2131230884;
    public static int dimenUpperC0 = 2131231087;

    public static int dimenUpperD = 2131230885;
    public static int dimenUpperD0 = 2131231088;

    public static int dimenUpperE = 2131230886;
    public static int dimenUpperE0 = 2131231089;

    public static int dimenUpperF = 2131230887;
    public static int dimenUpperF0 = 2131231090;

    public static int dimenUpperG = 2131230888;
    public static int dimenUpperG0 = 2131231091;

    public static int dimenUpperH = 2131230889;
    public static int dimenUpperH0 = 2131231092;

    public static int dimenUpperI = 2131230890;
    public static int dimenUpperI0 = 2131231093;

    public static int dimenUpperJ = 2131230891;
    public static int dimenUpperJ0 = 2131231094;

    public static int dimenUpperK = 2131230892;
    public static int dimenUpperK0 = 2131231095;

    public static int dimenUpperL = 2131230893;
    public static int dimenUpperL0 = 2131231099;

    public static int dimenUpperM = 2131230894;
    public static int dimenUpperM0 = 2131231100;

    public static int dimenUpperN = 2131230895;
    public static int dimenUpperN0 = 2131231101;

    public static int dimenUpperO = 2131230956;
    public static int dimenUpperO0 = 2131231102;

    public static int dimenUpperP = 2131230960;
    public static int dimenUpperP0 = 2131231103;

    public static int dimenUpperQ = 2131230961;
    public static int dimenUpperQ0 = 2131231104;

    public static int dimenUpperR = 2131230962;
    public static int dimenUpperR0 = 2131231105;

    /**
     * From dimenUpperS onward, base names stand alone. The 0-suffixed dimenUpper run ends at
     * dimenUpperR0, 2131231105, which is the largest value in ResDimen.
     */
    public static int dimenUpperS = 2131230964;

    public static int dimenUpperT = 2131230965;

    public static int dimenUpperU = 2131230973;

    public static int dimenUpperV = 2131230974;

    public static int dimenUpperW = 2131230975;

    public static int dimenUpperX = 2131230976;

    public static int dimenUpperY = 2131230977;

    public static int dimenUpperZ = 2131230978;

    /**
     * dimenLowerA, at 2131230840, is the smallest value in ResDimen. dimenLowerZ, at 2131230881,
     * sits one below dimenUpperA at 2131230882, which is where the base dimenLower run hands over
     * to the base dimenUpper run.
     */
    public static int dimenLowerA = 2131230840;
    public static int dimenLowerA0 = 2131230979;

    public static int dimenLowerB = 2131230842;
    public static int dimenLowerB0 = 2131230980;

    public static int dimenLowerC = 2131230843;
    public static int dimenLowerC0 = 2131230981;

    public static int dimenLowerD = 2131230844;
    public static int dimenLowerD0 = 2131230982;

    public static int dimenLowerE = 2131230845;
    public static int dimenLowerE0 = 2131230983;

    public static int dimenLowerF = 2131230848;
    public static int dimenLowerF0 = 2131230984;

    public static int dimenLowerG = 2131230849;
    public static int dimenLowerG0 = 2131230985;

    public static int dimenLowerH = 2131230850;
    public static int dimenLowerH0 = 2131230987;

    public static int dimenLowerI = 2131230851;
    public static int dimenLowerI0 = 2131230991;

    public static int dimenLowerJ = 2131230852;
    public static int dimenLowerJ0 = 2131231018;

    public static int dimenLowerK = 2131230853;
    public static int dimenLowerK0 = 2131231019;

    public static int dimenLowerL = 2131230854;
    public static int dimenLowerL0 = 2131231057;

    public static int dimenLowerM = 2131230855;
    public static int dimenLowerM0 = 2131231058;

    public static int dimenLowerN = 2131230864;
    public static int dimenLowerN0 = 2131231059;

    public static int dimenLowerO = 2131230865;
    public static int dimenLowerO0 = 2131231060;

    public static int dimenLowerP = 2131230866;
    public static int dimenLowerP0 = 2131231061;

    public static int dimenLowerQ = 2131230867;
    public static int dimenLowerQ0 = 2131231062;

    public static int dimenLowerR = 2131230868;
    public static int dimenLowerR0 = 2131231063;

    public static int dimenLowerS = 2131230869;
    public static int dimenLowerS0 = 2131231064;

    public static int dimenLowerT = 2131230870;
    public static int dimenLowerT0 = 2131231078;

    public static int dimenLowerU = 2131230871;
    public static int dimenLowerU0 = 2131231079;

    public static int dimenLowerV = 2131230872;
    public static int dimenLowerV0 = 2131231080;

    public static int dimenLowerW = 2131230878;
    public static int dimenLowerW0 = 2131231081;

    public static int dimenLowerX = 2131230879;
    public static int dimenLowerX0 = 2131231082;

    public static int dimenLowerY = 2131230880;
    public static int dimenLowerY0 = 2131231083;

    public static int dimenLowerZ = 2131230881;
    public static int dimenLowerZ0 = 2131231084;
  }

  /**
   * Its two consecutive values, 2131165265 and 2131165266, fall between the ResColor band, which
   * tops out at 2131100538, and the ResDimen band, which starts at 2131230840. Value order
   * therefore does not follow the order in which the nested classes are written.
   */
  public final static class ResDimenPair {
    public static int dimenPairLowerA = 2131165265;
    public static int dimenPairLowerB = 2131165266;
  }

  /**
   * The largest holder, with names carrying suffixes up to 3. Values rise through ten runs in
   * turn: base idLower, base idUpper, then an idLower run followed by an idUpper run for each of
   * the suffixes 0, 1, 2 and 3. At each handover the values meet closely; for example, idLowerZ0
   * at 2131296699 is followed by idUpperA0 at 2131296700.
   */
  public final static class ResId {
    /**
     * Names are listed grouped by letter, not by value. The five idUpperA fields run from
     * 2131296393 to 2131297158, and each belongs to a different run. To find the field holding a
     * given value, compare the value with each run's bounds rather than scanning one letter group.
     */
    public static int idUpperA = 2131296393;
    public static int idUpperA0 = 2131296700;
    public static int idUpperA1 = 2131296889;
    public static int idUpperA2 = 2131297074;
    /**
     * Among the idUpper fields, only letters A to E carry a 3 suffix, from idUpperA3 at 2131297158
     * to idUpperE3 at 2131297184, whereas every idLower letter has one. idUpperE3 holds the
     * largest value in ResId.
     */
    public static int idUpperA3 = 2131297158;

    public static int idUpperB = 2131296394;
    public static int idUpperB0 = 2131296706;
    public static int idUpperB1 = 2131296890;
    public static int idUpperB2 = 2131297076;
    public static int idUpperB3 = 2131297159;

    public static int idUpperC = 2131296395;
    public static int idUpperC0 = 2131296707;
    public static int idUpperC1 = 2131296891;
    public static int idUpperC2 = 2131297077;
    public static int idUpperC3 = 2131297160;

    public static int idUpperD = 2131296396;
    public static int idUpperD0 = 2131296708;
    public static int idUpperD1 = 2131296892;
    public static int idUpperD2 = 2131297079;
    public static int idUpperD3 = 2131297170;

    public static int idUpperE = 2131296397;
    public static int idUpperE0 = 2131296716;
    public static int idUpperE1 = 2131296893;
    public static int idUpperE2 = 2131297081;
    public static int idUpperE3 = 2131297184;

    public static int idUpperF = 2131296398;
    public static int idUpperF0 = 2131296717;
    public static int idUpperF1 = 2131296898;
    public static int idUpperF2 = 2131297084;

    public static int idUpperG = 2131296399;
    public static int idUpperG0 = 2131296718;
    public static int idUpperG1 = 2131296899;
    public static int idUpperG2 = 2131297097;

    public static int idUpperH = 2131296400;
    public static int idUpperH0 = 2131296719;
    public static int idUpperH1 = 2131296900;
    public static int idUpperH2 = 2131297098;

    public static int idUpperI = 2131296401;
    public static int idUpperI0 = 2131296720;
    public static int idUpperI1 = 2131296901;
    public static int idUpperI2 = 2131297107;

    public static int idUpperJ = 2131296415;
    public static int idUpperJ0 = 2131296724;
    public static int idUpperJ1 = 2131296902;
    public static int idUpperJ2 = 2131297109;

    public static int idUpperK = 2131296426;
    public static int idUpperK0 = 2131296725;
    public static int idUpperK1 = 2131296903;
    public static int idUpperK2 = 2131297110;

    public static int idUpperL = 2131296427;
    public static int idUpperL0 = 2131296726;
    public static int idUpperL1 = 2131296908;
    public static int idUpperL2 = 2131297111;

    public static int idUpperM = 2131296428;
    public static int idUpperM0 = 2131296727;
    public static int idUpperM1 = 2131296909;
    public static int idUpperM2 = 2131297112;

    public static int idUpperN = 2131296442;
    public static int idUpperN0 = 2131296728;
    public static int idUpperN1 = 2131296911;
    public static int idUpperN2 = 2131297113;

    public static int idUpperO = 2131296444;
    public static int idUpperO0 = 2131296734;
    public static int idUpperO1 = 2131296912;
    public static int idUpperO2 = 2131297114;

    public static int idUpperP = 2131296446;
    public static int idUpperP0 = 2131296735;
    public static int idUpperP1 = 2131296913;
    public static int idUpperP2 = 2131297115;

    public static int idUpperQ = 2131296452;
    public static int idUpperQ0 = 2131296736;
    public static int idUpperQ1 = 2131296914;
    public static int idUpperQ2 = 2131297116;

    public static int idUpperR = 2131296454;
    public static int idUpperR0 = 2131296737;
    public static int idUpperR1 = 2131296915;
    public static int idUpperR2 = 2131297117;

    public static int idUpperS = 2131296456;
    public static int idUpperS0 = 2131296738;
    public static int idUpperS1 = 2131296916;
    public static int idUpperS2 = 2131297118;

    public static int idUpperT = 2131296464;
    public static int idUpperT0 = 2131296740;
    public static int idUpperT1 = 2131296918;
    public static int idUpperT2 = 2131297119;

    public static int idUpperU = 2131296465;
    public static int idUpperU0 = 2131296742;
    public static int idUpperU1 = 2131296920;
    public static int idUpperU2 = 2131297120;

    public static int idUpperV = 2131296471;
    public static int idUpperV0 = 2131296743;
    public static int idUpperV1 = 2131296927;
    public static int idUpperV2 = 2131297121;

    public static int idUpperW = 2131296472;
    public static int idUpperW0 = 2131296744;
    public static int idUpperW1 = 2131296929;
    public static int idUpperW2 = 2131297122;

    public static int idUpperX = 2131296475;
    public static int idUpperX0 = 2131296745;
    public static int idUpperX1 = 2131296932;
    public static int idUpperX2 = 2131297123;

    public static int idUpperY = 2131296476;
    public static int idUpperY0 = 2131296746;
    public static int idUpperY1 = 2131296933;
    public static int idUpperY2 = 2131297124;

    public static int idUpperZ = 2131296483;
    public static int idUpperZ0 = 2131296747;
    public static int idUpperZ1 = 2131296949;
    public static int idUpperZ2 = 2131297125;

    /**
     * idLowerA, at 2131296270, is the smallest value in ResId. The base idLower run ends at
     * idLowerZ, 2131296392, exactly one below idUpperA.
     */
    public static int idLowerA = 2131296270;
    public static int idLowerA0 = 2131296492;
    public static int idLowerA1 = 2131296750;
    public static int idLowerA2 = 2131296952;
    /**
     * idLowerA3, at 2131297126, directly follows idUpperZ2 at 2131297125. The 3-suffixed idLower
     * run then climbs to idLowerZ3 at 2131297157, one below idUpperA3.
     */
    public static int idLowerA3 = 2131297126;

    public static int idLowerB = 2131296308;
    public static int idLowerB0 = 2131296493;
    public static int idLowerB1 = 2131296751;
    public static int idLowerB2 = 2131296954;
    public static int idLowerB3 = 2131297127;

    public static int idLowerC = 2131296327;
    public static int idLowerC0 = 2131296515;
    public static int idLowerC1 = 2131296752;
    public static int idLowerC2 = 2131296959;
    public static int idLowerC3 = 2131297128;

    public static int idLowerD = 2131296329;
    public static int idLowerD0 = 2131296517;
    public static int idLowerD1 = 2131296753;
    public static int idLowerD2 = 2131296963;
    public static int idLowerD3 = 2131297129;

    public static int idLowerE = 2131296330;
    public static int idLowerE0 = 2131296518;
    public static int idLowerE1 = 2131296754;
    public static int idLowerE2 = 2131296989;
    public static int idLowerE3 = 2131297130;

    public static int idLowerF = 2131296331;
    public static int idLowerF0 = 2131296519;
    public static int idLowerF1 = 2131296755;
    public static int idLowerF2 = 2131296993;
    public static int idLowerF3 = 2131297131;

    public static int idLowerG = 2131296332;
    public static int idLowerG0 = 2131296521;
    public static int idLowerG1 = 2131296785;
    public static int idLowerG2 = 2131296994;
    public static int idLowerG3 = 2131297132;

    public static int idLowerH = 2131296347;
    public static int idLowerH0 = 2131296522;
    public static int idLowerH1 = 2131296819;
    public static int idLowerH2 = 2131296995;
    public static int idLowerH3 = 2131297133;

    public static int idLowerI = 2131296352;
    public static int idLowerI0 = 2131296523;
    public static int idLowerI1 = 2131296820;
    public static int idLowerI2 = 2131297012;
    public static int idLowerI3 = 2131297134;

    public static int idLowerJ = 2131296353;
    public static int idLowerJ0 = 2131296529;
    public static int idLowerJ1 = 2131296821;
    public static int idLowerJ2 = 2131297013;
    public static int idLowerJ3 = 2131297135;

    public static int idLowerK = 2131296354;
    public static int idLowerK0 = 2131296530;
    public static int idLowerK1 = 2131296822;
    public static int idLowerK2 = 2131297014;
    public static int idLowerK3 = 2131297136;

    public static int idLowerL = 2131296355;
    public static int idLowerL0 = 2131296531;
    public static int idLowerL1 = 2131296823;
    public static int idLowerL2 = 2131297015;
    public static int idLowerL3 = 2131297137;

    public static int idLowerM = 2131296363;
    public static int idLowerM0 = 2131296532;
    public static int idLowerM1 = 2131296832;
    public static int idLowerM2 = 2131297016;
    public static int idLowerM3 = 2131297138;

    public static int idLowerN = 2131296376;
    public static int idLowerN0 = 2131296533;
    public static int idLowerN1 = 2131296834;
    public static int idLowerN2 = 2131297017;
    public static int idLowerN3 = 2131297139;

    public static int idLowerO = 2131296381;
    public static int idLowerO0 = 2131296540;
    public static int idLowerO1 = 2131296835;
    public static int idLowerO2 = 2131297018;
    public static int idLowerO3 = 2131297140;

    public static int idLowerP = 2131296382;
    public static int idLowerP0 = 2131296560;
    public static int idLowerP1 = 2131296836;
    public static int idLowerP2 = 2131297019;
    public static int idLowerP3 = 2131297141;

    public static int idLowerQ = 2131296383;
    public static int idLowerQ0 = 2131296564;
    public static int idLowerQ1 = 2131296837;
    public static int idLowerQ2 = 2131297020;
    public static int idLowerQ3 = 2131297142;

    public static int idLowerR = 2131296384;
    public static int idLowerR0 = 2131296568;
    public static int idLowerR1 = 2131296841;
    public static int idLowerR2 = 2131297032;
    public static int idLowerR3 = 2131297143;

    public static int idLowerS = 2131296385;
    public static int idLowerS0 = 2131296578;
    public static int idLowerS1 = 2131296842;
    public static int idLowerS2 = 2131297035;
    public static int idLowerS3 = 2131297144;

    public static int idLowerT = 2131296386;
    public static int idLowerT0 = 2131296670;
    public static int idLowerT1 = 2131296843;
    public static int idLowerT2 = 2131297050;
    public static int idLowerT3 = 2131297146;

    public static int idLowerU = 2131296387;
    public static int idLowerU0 = 2131296676;
    public static int idLowerU1 = 2131296844;
    public static int idLowerU2 = 2131297053;
    public static int idLowerU3 = 2131297151;

    public static int idLowerV = 2131296388;
    public static int idLowerV0 = 2131296687;
    public static int idLowerV1 = 2131296874;
    public static int idLowerV2 = 2131297054;
    public static int idLowerV3 = 2131297152;

    public static int idLowerW = 2131296389;
    public static int idLowerW0 = 2131296692;
    public static int idLowerW1 = 2131296875;
    public static int idLowerW2 = 2131297055;
    public static int idLowerW3 = 2131297154;

    public static int idLowerX = 2131296390;
    public static int idLowerX0 = 2131296696;
    public static int idLowerX1 = 2131296876;
    public static int idLowerX2 = 2131297061;
    public static int idLowerX3 = 2131297155;

    public static int idLowerY = 2131296391;
    public static int idLowerY0 = 2131296698;
    public static int idLowerY1 = 2131296882;
    public static int idLowerY2 = 2131297062;
    public static int idLowerY3 = 2131297156;

    public static int idLowerZ = 2131296392;
    public static int idLowerZ0 = 2131296699;
    public static int idLowerZ1 = 2131296883;
    public static int idLowerZ2 = 2131297066;
    public static int idLowerZ3 = 2131297157;
  }

  /**
   * Only base names occur here. layoutLowerA to layoutLowerZ cover 2131492892 to 2131492935, and
   * layoutUpperA to layoutUpperH continue from 2131492936 to 2131492993. The layoutUpper fields,
   * though written first, therefore hold the larger values.
   */
  public final static class ResLayout {
    /**
     * layoutUpperA follows layoutLowerZ by one, but layoutUpperB jumps to 2131492987, 51 higher.
     * After that jump, the remaining layoutUpper values step by one up to layoutUpperH.
     */
    public static int layoutUpperA = 2131492936;

    public static int layoutUpperB = 2131492987;

    public static int layoutUpperC = 2131492988;

    public static int layoutUpperD = 2131492989;

    public static int layoutUpperE = 2131492990;

    public static int layoutUpperF = 2131492991;

    public static int layoutUpperG = 2131492992;

    public static int layoutUpperH = 2131492993;

    /**
     * Within the layoutLower run, values step by one except where numbers are skipped. For
     * example, layoutLowerB is 2131492893 and layoutLowerC is 2131492895, and layoutLowerV at
     * 2131492914 is followed by layoutLowerW at 2131492932.
     */
    public static int layoutLowerA = 2131492892;

    public static int layoutLowerB = 2131492893;

    public static int layoutLowerC = 2131492895;

    public static int layoutLowerD = 2131492896;

    public static int layoutLowerE = 2131492897;

    public static int layoutLowerF = 2131492898;

    public static int layoutLowerG = 2131492899;

    public static int layoutLowerH = 2131492900;

    public static int layoutLowerI = 2131492901;

    public static int layoutLowerJ = 2131492902;

    public static int layoutLowerK = 2131492903;

    public static int layoutLowerL = 2131492904;

    public static int layoutLowerM = 2131492905;

    public static int layoutLowerN = 2131492906;

    public static int layoutLowerO = 2131492907;

    public static int layoutLowerP = 2131492908;

    public static int layoutLowerQ = 2131492909;

    public static int layoutLowerR = 2131492910;

    public static int layoutLowerS = 2131492911;

    public static int layoutLowerT = 2131492912;

    public static int layoutLowerU = 2131492913;

    public static int layoutLowerV = 2131492914;

    public static int layoutLowerW = 2131492932;

    public static int layoutLowerX = 2131492933;

    public static int layoutLowerY = 2131492934;

    public static int layoutLowerZ = 2131492935;
  }

  /**
   * A single field holding 2131623936. Its band contains no other value, so nothing here depends
   * on name ordering.
   */
  public final static class ResMenu {
    public static int menuLowerA = 2131623936;
  }

  /**
   * Four consecutive values from 2131689472 to 2131689475, one per letter in order, so
   * mipmapLowerD equals mipmapLowerA plus 3.
   */
  public final static class ResMipmap {
    public static int mipmapLowerA = 2131689472;
    public static int mipmapLowerB = 2131689473;
    public static int mipmapLowerC = 2131689474;
    public static int mipmapLowerD = 2131689475;
  }

  /**
   * One value, 2131755008. It lies above ResMipmap's top value, 2131689475, and below ResString's
   * lowest, 2131886107.
   */
  public final static class ResRaw {
    public static int rawLowerA = 2131755008;
  }

  /**
   * Six runs of names: base stringLower and stringUpper, then their 0-suffixed runs, then their
   * 1-suffixed runs. The first four runs form one unbroken sequence, from stringLowerA at
   * 2131886107 through stringUpperZ0 at 2131886210. Within that span, each value is exactly one
   * above the name that precedes it in run order.
   */
  public final static class ResString {
    /**
     * Each letter group lists its names across runs, so stringUpperA, stringUpperA0 and
     * stringUpperA1 hold 2131886133, 2131886185 and 2131886528. The first step is 52, matching the
     * 51 names that sit between them in the unbroken span.
     */
    public static int stringUpperA = 2131886133;
    public static int stringUpperA0 = 2131886185;
    public static int stringUpperA1 = 2131886528;

    public static int stringUpperB = 2131886134;
    public static int stringUpperB0 = 2131886186;
    public static int stringUpperB1 = 2131886529;

    public static int stringUpperC = 2131886135;
    public static int stringUpperC0 = 2131886187;
    public static int stringUpperC1 = 2131886530;

    public static int stringUpperD = 2131886136;
    public static int stringUpperD0 = 2131886188;
    public static int stringUpperD1 = 2131886531;

    public static int stringUpperE = 2131886137;
    public static int stringUpperE0 = 2131886189;
    public static int stringUpperE1 = 2131886539;

    public static int stringUpperF = 2131886138;
    public static int stringUpperF0 = 2131886190;
    public static int stringUpperF1 = 2131886540;

    public static int stringUpperG = 2131886139;
    public static int stringUpperG0 = 2131886191;
    public static int stringUpperG1 = 2131886541;

    public static int stringUpperH = 2131886140;
    public static int stringUpperH0 = 2131886192;
    public static int stringUpperH1 = 2131886542;

    public static int stringUpperI = 2131886141;
    public static int stringUpperI0 = 2131886193;
    public static int stringUpperI1 = 2131886543;

    public static int stringUpperJ = 2131886142;
    public static int stringUpperJ0 = 2131886194;
    public static int stringUpperJ1 = 2131886544;

    public static int stringUpperK = 2131886143;
    public static int stringUpperK0 = 2131886195;
    public static int stringUpperK1 = 2131886545;

    public static int stringUpperL = 2131886144;
    public static int stringUpperL0 = 2131886196;
    public static int stringUpperL1 = 2131886546;

    public static int stringUpperM = 2131886145;
    public static int stringUpperM0 = 2131886197;
    public static int stringUpperM1 = 2131886547;

    public static int stringUpperN = 2131886146;
    public static int stringUpperN0 = 2131886198;
    public static int stringUpperN1 = 2131886548;

    public static int stringUpperO = 2131886147;
    public static int stringUpperO0 = 2131886199;
    public static int stringUpperO1 = 2131886549;

    public static int stringUpperP = 2131886148;
    public static int stringUpperP0 = 2131886200;
    public static int stringUpperP1 = 2131886550;

    /**
     * stringUpper letters from Q onward have no 1-suffixed name. The 1-suffixed stringUpper run
     * ends at stringUpperP1, 2131886550, the largest value in ResString.
     */
    public static int stringUpperQ = 2131886149;
    public static int stringUpperQ0 = 2131886201;

    public static int stringUpperR = 2131886150;
    public static int stringUpperR0 = 2131886202;

    public static int stringUpperS = 2131886151;
    public static int stringUpperS0 = 2131886203;

    public static int stringUpperT = 2131886152;
    public static int stringUpperT0 = 2131886204;

    public static int stringUpperU = 2131886153;
    public static int stringUpperU0 = 2131886205;

    public static int stringUpperV = 2131886154;
    public static int stringUpperV0 = 2131886206;

    public static int stringUpperW = 2131886155;
    public static int stringUpperW0 = 2131886207;

    public static int stringUpperX = 2131886156;
    public static int stringUpperX0 = 2131886208;

    public static int stringUpperY = 2131886157;
    public static int stringUpperY0 = 2131886209;

    public static int stringUpperZ = 2131886158;
    public static int stringUpperZ0 = 2131886210;

    public static int stringLowerA = 2131886107;
    public static int stringLowerA0 = 2131886159;
    public static int stringLowerA1 = 2131886211;

    public static int stringLowerB = 2131886108;
    public static int stringLowerB0 = 2131886160;
    public static int stringLowerB1 = 2131886212;

    public static int stringLowerC = 2131886109;
    public static int stringLowerC0 = 2131886161;
    public static int stringLowerC1 = 2131886213;

    public static int stringLowerD = 2131886110;
    public static int stringLowerD0 = 2131886162;
    public static int stringLowerD1 = 2131886214;

    public static int stringLowerE = 2131886111;
    public static int stringLowerE0 = 2131886163;
    public static int stringLowerE1 = 2131886215;

    public static int stringLowerF = 2131886112;
    public static int stringLowerF0 = 2131886164;
    public static int stringLowerF1 = 2131886216;

    public static int stringLowerG = 2131886113;
    public static int stringLowerG0 = 2131886165;
    public static int stringLowerG1 = 2131886217;

    public static int stringLowerH = 2131886114;
    public static int stringLowerH0 = 2131886166;
    public static int stringLowerH1 = 2131886218;

    public static int stringLowerI = 2131886115;
    public static int stringLowerI0 = 2131886167;
    public static int stringLowerI1 = 2131886219;

    public static int stringLowerJ = 2131886116;
    public static int stringLowerJ0 = 2131886168;
    public static int stringLowerJ1 = 2131886220;

    public static int stringLowerK = 2131886117;
    public static int stringLowerK0 = 2131886169;
    public static int stringLowerK1 = 2131886221;

    public static int stringLowerL = 2131886118;
    public static int stringLowerL0 = 2131886170;
    public static int stringLowerL1 = 2131886222;

    public static int stringLowerM = 2131886119;
    public static int stringLowerM0 = 2131886171;
    public static int stringLowerM1 = 2131886223;

    public static int stringLowerN = 2131886120;
    public static int stringLowerN0 = 2131886172;
    public static int stringLowerN1 = 2131886224;

    public static int stringLowerO = 2131886121;
    public static int stringLowerO0 = 2131886173;
    public static int stringLowerO1 = 2131886225;

    public static int stringLowerP = 2131886122;
    public static int stringLowerP0 = 2131886174;
    public static int stringLowerP1 = 2131886226;

    public static int stringLowerQ = 2131886123;
    public static int stringLowerQ0 = 2131886175;
    /**
     * Gaps first appear in the 1-suffixed stringLower run: stringLowerP1 is 2131886226 but
     * stringLowerQ1 is 2131886228. Later jumps are larger, as from stringLowerX1 at 2131886246 to
     * stringLowerY1 at 2131886418.
     */
    public static int stringLowerQ1 = 2131886228;

    public static int stringLowerR = 2131886124;
    public static int stringLowerR0 = 2131886176;
    public static int stringLowerR1 = 2131886229;

    public static int stringLowerS = 2131886125;
    public static int stringLowerS0 = 2131886177;
    public static int stringLowerS1 = 2131886231;

    public static int stringLowerT = 2131886126;
    public static int stringLowerT0 = 2131886178;
    public static int stringLowerT1 = 2131886238;

    public static int stringLowerU = 2131886127;
    public static int stringLowerU0 = 2131886179;
    public static int stringLowerU1 = 2131886243;

    public static int stringLowerV = 2131886128;
    public static int stringLowerV0 = 2131886180;
    public static int stringLowerV1 = 2131886244;

    public static int stringLowerW = 2131886129;
    public static int stringLowerW0 = 2131886181;
    public static int stringLowerW1 = 2131886245;

    public static int stringLowerX = 2131886130;
    public static int stringLowerX0 = 2131886182;
    public static int stringLowerX1 = 2131886246;

    public static int stringLowerY = 2131886131;
    public static int stringLowerY0 = 2131886183;
    public static int stringLowerY1 = 2131886418;

    public static int stringLowerZ = 2131886132;
    public static int stringLowerZ0 = 2131886184;
    public static int stringLowerZ1 = 2131886420;
  }

  /**
   * Seven values that ascend with the letter, spread widely from 2131951630 to 2131952375. Only
   * styleLowerB and styleLowerC are adjacent, at 2131951911 and 2131951912.
   */
  public final static class ResStyle {
    public static int styleLowerA = 2131951630;
    public static int styleLowerB = 2131951911;
    public static int styleLowerC = 2131951912;
    public static int styleLowerD = 2131951957;
    public static int styleLowerE = 2131952037;
    public static int styleLowerF = 2131952180;
    public static int styleLowerG = 2131952375;
  }

  /**
   * Three consecutive values starting at 2132082688, the highest band in the outer class.
   * styleableLowerC, at 2132082690, is therefore the largest value any field here holds.
   */
  public final static class ResStyleable {
    public static int styleableLowerA = 2132082688;
    public static int styleableLowerB = 2132082689;
    public static int styleableLowerC = 2132082690;
  }

}
