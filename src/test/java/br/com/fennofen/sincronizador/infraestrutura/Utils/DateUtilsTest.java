/*
 * Pins DateUtils' text forms: the config form "yyyy-MM-dd HH:mm:ss" and compact digit strings for
 * names. It also covers dates read from searched files, which are brought to the config form,
 * java.sql values, with "" for null, and a comparison made by day.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import org.junit.jupiter.api.Test;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class DateUtilsTest {

    @Test
    void formaDoArquivoDeConfiguracaoEDosNomes() throws Exception {
        assertEquals("2000-01-01 00:00:01", DateUtils.dateTimeToString(DateUtils.stringToDate("2000-01-01 00:00:01")));
        // stringToDate takes only the config form, although retornarDataNoFormatoConfig below
        // accepts dd/MM/yyyy.
        assertThrows(ParseException.class, () -> DateUtils.stringToDate("01/01/2000 00:00:01"));
        assertEquals("20000101000001", DateUtils.formatarDataEmNome("2000-01-01 00:00:01"));
        // The result has 17 digits: the 7 milliseconds are padded to 007.
        assertEquals("20240229130509007", DateUtils.dateTimeNomeToString(Timestamp.valueOf("2024-02-29 13:05:09.007")));
    }

    @Test
    void dataHoraDoArquivoBuscadoVaiParaAFormaDaConfig() throws Exception {
        assertEquals("1997-05-16 03:14:42", DateUtils.retornarDataNoFormatoConfig("1997-05-16 03:14:42"));
        // Surrounding spaces and the ISO "T" separator are accepted.
        assertEquals("1997-05-16 03:14:42", DateUtils.retornarDataNoFormatoConfig(" 1997-05-16T03:14:42 "));
        assertEquals("1997-05-16 03:14:42", DateUtils.retornarDataNoFormatoConfig("16/05/1997 03:14:42"));
        // The .250 fraction is dropped.
        assertEquals("1997-05-16 03:14:42", DateUtils.retornarDataNoFormatoConfig("1997-05-16 03:14:42.250"));
        // Month 13 and day 45 throw instead of rolling over into a later date.
        assertThrows(ParseException.class, () -> DateUtils.retornarDataNoFormatoConfig("1997-13-45 03:14:42"));
        assertThrows(ParseException.class, () -> DateUtils.retornarDataNoFormatoConfig("ontem"));
    }

    @Test
    void camposDeDataDoResultadoSql() {
        assertEquals("2024-02-29", DateUtils.dateToString(java.sql.Date.valueOf("2024-02-29")));
        assertEquals("13:05:09", DateUtils.timeToString(Time.valueOf("13:05:09")));
        // The .5 second is cut, not rounded up to 13:05:10.
        assertEquals("2024-02-29 13:05:09", DateUtils.dateTimeToString(Timestamp.valueOf("2024-02-29 13:05:09.5")));
        assertEquals("", DateUtils.dateToString(null));
        assertEquals("", DateUtils.timeToString(null));
    }

    @Test
    void comparacaoPorDiaFazALimpezaRodarUmaVezPorDia() {
        Date inicioDoDia = Timestamp.valueOf("2024-03-01 00:00:01");
        Date fimDoDia = Timestamp.valueOf("2024-03-01 23:59:59");
        Date vespera = Timestamp.valueOf("2024-02-29 23:59:59");
        // Two times on the same day are not "less". 23:59:59 on 29 February 2024, a leap day, is
        // less than 00:00:01 on 1 March.
        assertFalse(DateUtils.isDataAMenorQueB(inicioDoDia, fimDoDia));
        assertTrue(DateUtils.isDataAMenorQueB(vespera, inicioDoDia));
        assertFalse(DateUtils.isDataAMenorQueB(inicioDoDia, vespera));
    }
}
