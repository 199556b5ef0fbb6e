#!/usr/bin/env python3
"""Writes src/main/res/values/who.xml, the WHO percentile rows that who.percentile reads, from the
LMS tables in ../shared/who-lms: one ';'-separated string per curve, days 0-1826, then one value a
month from month 61 (weight to 10 years, length to 19, head daily only)."""
import csv, math, os, sys

LMS = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), '../../shared/who-lms')
OUT = os.path.join(os.path.dirname(__file__), '../src/main/res/values/who.xml')
Z = {3: -1.880794, 15: -1.036433, 50: 0.0, 85: 1.036433, 97: 1.880794}
FILES = {'weight': ('wfa-{}-0-5.csv', 'wfa-{}-5-10.csv'), 'length': ('lhfa-{}-0-5.csv', 'hfa-{}-5-19.csv'),
         'head': ('hcfa-{}-0-5.csv', None)}


def rows(name):
    with open(os.path.join(LMS, name)) as f:
        return [tuple(float(v) for v in r) for r in list(csv.reader(f))[1:]]


def value(l, m, s, z):
    return m * math.exp(s * z) if l == 0 else m * (1 + l * s * z) ** (1 / l)


with open(OUT, 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by tools/who_strings.py from the WHO LMS tables. -->\n<resources>\n')
    for measure, (daily, monthly) in FILES.items():
        for sex, word in (('boy', 'boys'), ('girl', 'girls')):
            table = [r for r in rows(daily.format(word)) if r[0] <= 1826]
            if monthly:
                table += rows(monthly.format(word))
            for p, z in Z.items():
                line = ';'.join('%.3f' % value(l, m, s, z) for _, l, m, s in table)
                out.write('    <string name="who_age_%s_%s_perc_%d" translatable="false">%s</string>\n' % (measure, sex, p, line))
    out.write('</resources>\n')
